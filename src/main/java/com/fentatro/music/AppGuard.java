/*
 * Derives a short device fingerprint and checks two things against values embedded here: a license
 * key, which is an ECDSA signature over that fingerprint, and the SHA-256 of the installed
 * package's first signing certificate. deviceId feeds verifyLicense, so a key verifies only on a
 * device that reproduces the same fingerprint. sha256Hex serves both paths, and formatGroups
 * shapes the fingerprint. The two verify methods catch their errors, log them and answer false
 * rather than throwing.
 */
package com.fentatro.music;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class AppGuard {
    private static final String TAG = "AppGuard";
    private static final String LICENSE_PREFIX = "SPM-";
    private static final String LICENSE_MESSAGE_PREFIX = "SPM|";
    private static final String OFFICIAL_SIGNATURE_SHA256 =
            "b7637248be2dd50a0c947d1694b4199c9341f3dfab52da5a20120fa3a33774e7";
    /**
     * Applies only to the text after "SPM-": 80 to 120 characters from the URL-safe Base64
     * alphabet, the form the signature is decoded from below.
     */
    public static final Pattern licenseKeyPattern = Pattern.compile("[A-Za-z0-9_-]{80,120}");
    private static final String licensePublicKeyBase64 =
            "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEADjB9qXB50Orz8cnITluc6ZNQtR4W5ehQ5sZZjKo0Q1H1jelk5eDjqPKTdp2jKfiGatodQ+f/Bcyj2EmBt58OQ==";

    /**
     * Hashes ANDROID_ID, board, hardware and package name joined by "|", then keeps the first 16
     * hex digits and formats them, e.g. "3fa90c1be27d4410" becomes "3FA9-0C1B-E27D-4410". Returns
     * "" when ANDROID_ID is missing or hashing fails, and verifyLicense treats "" as no device.
     */
    public static String deviceId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null || androidId.isEmpty()) {
                return "";
            }

            String source = androidId + "|" + Build.BOARD + "|" + Build.HARDWARE + "|" + context.getPackageName();
            return formatGroups(sha256Hex(source.getBytes(StandardCharsets.UTF_8)).substring(0, 16));
        } catch (GeneralSecurityException | RuntimeException error) {
            Log.e(TAG, "Unable to generate device ID", error);
            return "";
        }
    }

    public static boolean verifyLicense(Context context, String licenseKey) {
        String deviceId = deviceId(context);
        if (deviceId.isEmpty() || !licenseKey.startsWith(LICENSE_PREFIX)) {
            return false;
        }

        String signature = licenseKey.substring(LICENSE_PREFIX.length());
        if (!licenseKeyPattern.matcher(signature).matches()) {
            return false;
        }

        try {
            byte[] publicKeyBytes = Base64.decode(licensePublicKeyBase64, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("EC")
                    .generatePublic(new X509EncodedKeySpec(publicKeyBytes));
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(publicKey);
            // The signed message uses the grouped uppercase ID with its dashes, so changing
            // formatGroups or the hashed fields invalidates every issued key.
            verifier.update((LICENSE_MESSAGE_PREFIX + deviceId).getBytes(StandardCharsets.UTF_8));
            // A malformed unpadded signature makes Base64.decode throw IllegalArgumentException,
            // which the catch turns into false.
            return verifier.verify(Base64.decode(signature, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
        } catch (GeneralSecurityException | IllegalArgumentException error) {
            Log.e(TAG, "Unable to verify license", error);
            return false;
        }
    }

    public static boolean verifyApkSignature(Context context) {
        try {
            String fingerprint = apkSignatureHash(context);
            // Hex case does not matter, and a null hash counts as a mismatch.
            return fingerprint != null && OFFICIAL_SIGNATURE_SHA256.equalsIgnoreCase(fingerprint);
        } catch (Exception error) {
            Log.e(TAG, "Unable to verify APK signature", error);
            return false;
        }
    }

    /**
     * Returns null when there is no signing data. On API 28 and later it uses the current signers
     * when there are several and the certificate history otherwise; only the first array entry is
     * hashed.
     */
    public static String apkSignatureHash(Context context) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        android.content.pm.Signature[] signatures;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SigningInfo signingInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo;
            if (signingInfo == null) {
                return null;
            }
            signatures = signingInfo.hasMultipleSigners()
                    ? signingInfo.getApkContentsSigners()
                    : signingInfo.getSigningCertificateHistory();
        } else {
            signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures;
        }

        if (signatures == null || signatures.length == 0) {
            return null;
        }

        return sha256Hex(signatures[0].toByteArray());
    }

    /**
     * Uppercases with a fixed locale and puts a dash before each nonzero index divisible by 4, so
     * 16 characters give 19 and an empty key gives "".
     */
    public static String formatGroups(String key) {
        String normalized = key.toUpperCase(Locale.US);
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < normalized.length(); i += 1) {
            if (i > 0 && i % 4 == 0) {
                formatted.append('-');
            }
            formatted.append(normalized.charAt(i));
        }
        return formatted.toString();
    }

    /**
     * Gives 64 lowercase hex digits; %02x on a byte prints its unsigned value, e.g. -1 becomes
     * "ff".
     */
    public static String sha256Hex(byte[] input) throws NoSuchAlgorithmException {
        byte[] digestBytes = MessageDigest.getInstance("SHA-256").digest(input);
        StringBuilder digest = new StringBuilder(digestBytes.length * 2);
        for (byte value : digestBytes) {
            digest.append(String.format(Locale.US, "%02x", value));
        }
        return digest.toString();
    }
}
