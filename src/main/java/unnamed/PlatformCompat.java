/*
 * Static wrappers around Android APIs: building MediaCodec crypto patterns, getting the system
 * hand pointer icon and comparing a LocaleList; noOp does nothing.
 */
package unnamed;

import android.content.Context;
import android.media.MediaCodec;
import android.os.LocaleList;
import android.view.PointerIcon;

public abstract class PlatformCompat {

    public static void noOp() {

    }

    public static MediaCodec.CryptoInfo.Pattern createEmptyCryptoPattern() {
        return new MediaCodec.CryptoInfo.Pattern(0, 0);
    }

    public static MediaCodec.CryptoInfo.Pattern createCryptoPattern(int blocksToEncrypt, int blocksToSkip) {
        return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
    }

    public static PointerIcon getHandPointerIcon(Context context) {
        return PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND);
    }

    public static boolean localeListEquals(Object a, LocaleList b) {
        // equals is called on b, so b must not be null; a may be null or any type and gives true
        // only for an equal LocaleList.
        return b.equals(a);
    }
}
