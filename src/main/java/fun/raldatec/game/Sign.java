/*
 * Checks the installed app's signing certificate. getSignatures reads the package signatures from
 * PackageManager, or returns null if the package is not found. verifyMD5 hashes the first
 * signature with MD5, writes the digest as lowercase hex and compares it to a fixed expected
 * string. It returns false on a missing signature, a mismatch or any exception.
 */
package fun.raldatec.game;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class Sign {

    private static Signature[] getSignatures(Activity activity) {
        try {
            PackageInfo packageInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    static Boolean verifyMD5(Activity activity) {
        Signature[] signatures = getSignatures(activity);
        if (signatures == null) {
            return false;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Only the first signature is hashed; any further ones are ignored.
            messageDigest.update(signatures[0].toByteArray());
            byte[] digest = messageDigest.digest();

            StringBuilder hexString = new StringBuilder(2 * digest.length);
            for (byte b : digest) {
                // Masking with 0xff maps the signed byte into 0..255, so -1 gives "ff" and 10
                // gives "a", which is padded to "0a". Each of the 16 digest bytes therefore adds
                // two digits, making 32 characters.
                String hex = Integer.toString(b & 0xff, 16);
                if (hex.length() == 1) { // 不足2位时，用0填充
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            return hexString.toString().equals("06ccac563b882ba94917ea0741c968a5");// MD5签名一致则正确
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
