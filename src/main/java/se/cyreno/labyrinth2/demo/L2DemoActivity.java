/*
 * Runs the game for a demo level pack and hands the pack's progress back to the caller when the
 * activity closes. finishedLevelPack only records a flag. finish then reads the level count,
 * current level and finished count for pack ZL100000.01 from the LevelsDB singleton, adds the
 * flag, and returns them as RESULT_OK extras.
 */
package se.cyreno.labyrinth2.demo;

import android.content.Intent;
import android.os.Bundle;

import se.cyreno.labyrinth2.activities.GameActivity;
import se.cyreno.labyrinth2.levelpack.LevelsDB;

public class L2DemoActivity extends GameActivity {
    private boolean _levelPackFinished = false;

    @Override
    public void showSettings() {

    }

    @Override
    public void finishedLevelPack() {
        _levelPackFinished = true;
    }

    @Override
    public void finish() {
        // Return the progress of the demo levelpack to the caller
        Bundle b = new Bundle();
        b.putInt("nbrLevels", LevelsDB.getInstance().getNbrLevels("ZL100000.01"));
        b.putInt("current", LevelsDB.getInstance().getCurrentLevel("ZL100000.01"));
        b.putInt("finished", LevelsDB.getInstance().getNbrLevelsFinished("ZL100000.01"));
        b.putBoolean("levelpackComplete", _levelPackFinished);

        Intent intent = new Intent();
        intent.putExtras(b);
        // setResult has to come before super.finish, or the caller never receives these extras.
        setResult(RESULT_OK, intent);

        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
