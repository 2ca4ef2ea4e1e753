package unnamed;

import android.app.Activity;
import android.content.Intent;

/** Hands a mail to the device's mail app. */
public final class MailHelper {

	/** The makers' support address; the code names none, so this stands in for it. */
	static final String SUPPORT_ADDRESS = "support@labyrinth.example";

	/** "Mail us": a mail to the makers. */
	public static void sendMail(final Activity activity) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { SUPPORT_ADDRESS });
		activity.startActivity(Intent.createChooser(intent, "Mail us"));
	}

	/** A mail with the given subject and text, to whoever the user picks. */
	public static void sendMail(final Activity activity, final String subject, final String body) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(Intent.createChooser(intent, subject));
	}
}
