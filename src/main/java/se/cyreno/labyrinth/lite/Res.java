/*
 * Binds the shared resource slots of AbstractResources to this app's generated R identifiers, so
 * code outside this package can load drawables, views, layouts, sounds, the app name and themes
 * without referring to this R class. init takes no input and only assigns fields, so repeated
 * calls give the same values.
 */
package se.cyreno.labyrinth.lite;

import labyrinth.AbstractResources;

public class Res extends AbstractResources{


	@Override
	public void init() {

		// Drawable ids: ball images with their _d, _dr and _r variants, the matching shadows, menu
		// icons, level backgrounds and splash art.
		drawable_back=R.drawable.back;
		drawable_ball=R.drawable.ball;
		drawable_ball_d=R.drawable.ball_d;
		drawable_ball_dr=R.drawable.ball_dr;
		drawable_ball_r=R.drawable.ball_r;
		drawable_ball_shadow=R.drawable.ball_shadow;
		drawable_ball_shadow_d=R.drawable.ball_shadow_d;
		drawable_ball_shadow_dr=R.drawable.ball_shadow_dr;
		drawable_ball_shadow_r=R.drawable.ball_shadow_r;
		drawable_box_horiz=R.drawable.box_horiz;
		drawable_fall_hole_32x640px=R.drawable.fall_hole_32x640px;
		drawable_goal=R.drawable.goal;
		drawable_hole=R.drawable.hole;
		drawable_ico_create_level=R.drawable.ico_create_level;
		drawable_ico_credits=R.drawable.ico_credits;
		drawable_ico_level_select=R.drawable.ico_level_select;
		drawable_ico_next=R.drawable.ico_next;
		drawable_ico_previous=R.drawable.ico_previous;
		drawable_ico_settings=R.drawable.ico_settings;
		drawable_ico_start=R.drawable.ico_start;
		drawable_icon=R.drawable.icon;
		drawable_illusion=R.drawable.illusion;
		drawable_level_back=R.drawable.level_back;
		drawable_level_back_y=R.drawable.level_back_y;
		drawable_level_bouble=R.drawable.level_bouble;
		drawable_level_bouble_y=R.drawable.level_bouble_y;
		drawable_progress=R.drawable.progress;
		drawable_screen_background_black=R.drawable.screen_background_black;
		drawable_splash=R.drawable.splash;
		drawable_start_big=R.drawable.start_big;
		drawable_start_big_nedtryckt=R.drawable.start_big_nedtryckt;
		drawable_translucent_background=R.drawable.translucent_background;
		drawable_transparent_background=R.drawable.transparent_background;

		// View ids that the shared screens look up inside the layouts assigned below.
		id_TextView01=R.id.TextView01;
		id_btStart=R.id.btStart;
		id_butCalibrate=R.id.butCalibrate;
		id_creditview=R.id.creditview;
		id_cview=R.id.cview;
		id_introText=R.id.introText;
		id_labyrinth=R.id.labyrinth;
		id_levelcompleted=R.id.levelcompleted;
		id_levelcompletedtext=R.id.levelcompletedtext;
		id_levellistView=R.id.levellistView;
		id_levelpackcompletedtext=R.id.levelpackcompletedtext;
		id_listview=R.id.listview;
		id_mainview=R.id.mainview;
		id_packcompleted=R.id.packcompleted;
		id_settingslayout=R.id.settingslayout;
		id_web=R.id.web;
		id_chkVibrate=R.id.chkVibrate;
		id_chkSound=R.id.chkSound;

		// Layout ids, one for each screen: credits, game, level completed, level list, main menu,
		// pack completed and settings.
		layout_credits=R.layout.credits;
		layout_labyrinth=R.layout.labyrinth;
		layout_levelcompleted=R.layout.levelcompleted;
		layout_levellist=R.layout.levellist;
		layout_main=R.layout.main;
		layout_packcompleted=R.layout.packcompleted;
		layout_settings=R.layout.settings;

		// Sound resources from res/raw.
		raw_ball_sounds=R.raw.ball_sounds;
		raw_hole_sounds=R.raw.hole_sounds;
		raw_ping_sounds=R.raw.ping_sounds;
		raw_wall_sound_light=R.raw.wall_sound_light;
		raw_wall_sound_medium=R.raw.wall_sound_medium;
		// The field is named wall_sound_hard but holds the resource named wall_sounds_hard.
		raw_wall_sound_hard=R.raw.wall_sounds_hard;

		this.app_name=R.string.app_name;

		// Theme_Translucent and Theme_Transparent are the R names for the dotted styles
		// Theme.Translucent and Theme.Transparent.
		style_Theme=R.style.Theme;
		style_Theme_Translucent= R.style.Theme_Translucent;
		style_Theme_Transparent=R.style.Theme_Transparent;
	}

}
