package unnamed;

/** Text alignments as the engine numbers them when it asks ZFont for a texture. */
public enum TextAlignment {
	TEXT_ALIGNMENT_LEFT,
	TEXT_ALIGNMENT_CENTER,
	TEXT_ALIGNMENT_RIGHT
}
