package unnamed;

/**
 * Texts of the other versions' screens, pinned in res/values/public.xml as the lite ones are.
 */
public final class StringIds {

	public static final int LOADING = 0x7f050002;
	public static final int TELL_FRIEND_SUBJECT = 0x7f050003;
	public static final int TELL_FRIEND_BODY = 0x7f050004;
	public static final int lastUpdated = 0x7f050005;
	public static final int loadingLevels = 0x7f050006;
	public static final int createdCount = 0x7f050007;
	public static final int completedCount = 0x7f050008;
	public static final int instructions1 = 0x7f050009;
	public static final int instructions2 = 0x7f05000a;
}
