// Stand-in for Vitamio (not served here in a usable form: its package needs native ARM decoders).
// The stand-in MediaPlayer hands on to android.media.MediaPlayer, which needs no libraries unpacked.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	/** True when the player's libraries are ready; android's player always is. */
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
