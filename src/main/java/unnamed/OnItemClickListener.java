package unnamed;

/** Listener type of MainMenuButtonView; the view reports no clicks to it. */
public interface OnItemClickListener {
}
