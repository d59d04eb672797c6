/*
 * Decides whether the device looks rooted by running 25 numbered checks and reporting true if any
 * one of them fires. Every path, package name, tag and pattern is kept as Base64 AES ciphertext
 * and is only turned into plain text by decrypt at the moment a check needs it, using the single
 * fixed keyValue. isDeviceRooted drives rootCheck for each index 1 to 25. rootCheck then either
 * asks Build fields or the PackageManager directly, or hands a decrypted path to one of the three
 * File helpers.
 */
package com.renvaro.utilities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import java.io.File;
import java.security.Key;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Root {
    // encrypted string compared against Build.TAGS
    private static String BUILD_TAGS_MARKER = "Pi9EVDylKlI+sH6wjobEpg==";

    // encrypted path whose existence marks the device as rooted
    private static String ROOT_FILE_PATH_02 = "yRRanYwN74FlHa4NLvxtjoLVyJkwOfwdOuwuahjsDRo=";

    // encrypted path whose absence marks the device as rooted
    private static String EXPECTED_FILE_PATH = "uvkyTkCPSwSz0XTtZxie2IARjdljKhW39zx0a9vCz54=";

    // encrypted package names compared against the installed packages
    private static String FLAGGED_PACKAGE_1 = "qNJj8Axg/l6fPntJ4ZubwEL4HMKanUghD9cgQiywO+A=";
    private static String FLAGGED_PACKAGE_2 = "X5k1FjCw39yTBKBmPlX/C3ubqoWytFsJnqonag91pwg=";
    private static String FLAGGED_PACKAGE_3 = "pXl+u+729YJg8XhyCQlv0hZoyuBt8PkBKtLVP1qKLK8=";
    private static String FLAGGED_PACKAGE_4 = "psr+WvLcKk0mOIjvhGuD4gRr2HUIxximEQGr8ayW5TY=";
    private static String FLAGGED_PACKAGE_5 = "WAb6A/HOSsdMOqMX5/sQW6Om0aB9fHT7jT5OjqfqPuE=";
    private static String FLAGGED_PACKAGE_6 = "v2XdJsLULwZ+GLZ9KOf4Pd5iYIbluB/FX7p5c3a53UE=";

    // encrypted package name whose activities are inspected
    private static String LOOKUP_PACKAGE = "+fJOQ8VKZ/HpqA4tpyjpY8chLMAY3CFu0Q5srXOaxLo=";
    /**
     * Matched as a substring of each lowercased activity name of LOOKUP_PACKAGE in case 5.
     */
    private static String ACTIVITY_NAME_MARKER = "x6MFGSg5kbah0ouPW7u8YmRbN0IBdJNF2qw/vVUGpx8=";

    /**
     * Paths checked for existence by cases 6 to 12 in order, so ROOT_FILE_PATH_12 belongs to case
     * 6 and ROOT_FILE_PATH_18 to case 12.
     */
    private static String ROOT_FILE_PATH_12 = "MwGcZ/nW05PvW16yW14Vow==";
    private static String ROOT_FILE_PATH_13 = "zkB1JuR/sxUFTy43ol53EQ==";
    private static String ROOT_FILE_PATH_14 = "w7ctn4N2+JwkGJW4WtTG2Q==";
    private static String ROOT_FILE_PATH_15 = "nLugvxgdH3EjxuSkdQ52ig==";
    private static String ROOT_FILE_PATH_16 = "RpGjCR+UqJLmSCxLbnE1aI1R1+QpX5llTGWvtdEiGHU=";
    private static String ROOT_FILE_PATH_17 = "1t7XTZLctS+NzSbU+oeSClMWM/omDYGZSOjBuJfuP0nt1YYcvqJtGWEWZo0yH5q5";
    private static String ROOT_FILE_PATH_18 = "XCPdqswY8sbLDKJt7TK5Lg==";

    // encrypted paths checked for write access
    private static String WRITABLE_PATH_19 = "Ep5OCP4JxnuUxwX/ReykHg==";
    /**
     * WRITABLE_PATH_19 through WRITABLE_PATH_30 feed cases 13 to 24 in order. Case 25 reads
     * WRITABLE_PATH_19 again but tests it for read access instead.
     */
    private static String WRITABLE_PATH_20 = "X+zhlD1zMxkrN493PjLmuw==";
    private static String WRITABLE_PATH_21 = "xndWn7SRo9w8+V1J0zcZKw==";
    private static String WRITABLE_PATH_22 = "I8cq0f9vXh33SR0h2lslkQ==";
    private static String WRITABLE_PATH_23 = "xQcRthTWkvX3G916aI4LWw==";
    private static String WRITABLE_PATH_24 = "X1iAhh68iVUR9P28DbfZbQ==";
    private static String WRITABLE_PATH_25 = "dogzoE3xG4eRnH7jvALwBw==";
    private static String WRITABLE_PATH_26 = "5bcedRi0hqHeQZOdvdmu1Q==";
    private static String WRITABLE_PATH_27 = "vQA5uDBHtWxJAJwemgzxKQ==";
    private static String WRITABLE_PATH_28 = "yh8nTqIaotlUyZq5me8Q6Q==";
    private static String WRITABLE_PATH_29 = "XcUSTO4hANSVfckiqmg2xQ==";
    private static String WRITABLE_PATH_30 = "MNclfQ0yiEHIf5qoHtGknw==";

    // encrypted regular expression matched against Build.PRODUCT
    private static String PRODUCT_MARKER = "2uth8tHO2a9cW0N6MZL8Rg==";

    /**
     * Sixteen bytes, so the key is AES-128. Every literal above was encrypted with exactly these
     * bytes, and changing any of them makes every decrypt call fail.
     */
    private final static byte[] keyValue = new byte[]
            {'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_'};

    /**
     * ORs together the results of rootCheck for indices 1 to 25, so a single true check is enough
     * to report the device as rooted.
     */
    public boolean isDeviceRooted(Context context) {
        boolean isRooted = false;

        // every check runs, even after one has already reported root
        for (int i = 1; i <= 25; i++) {
            if (rootCheck(context, i) != false) {
                isRooted = true;
            }
        }

        return isRooted;
    }

    /**
     * Returns true when check number checkIndex finds a root sign. Cases that only break fall
     * through to the final return false. Any index outside 1 to 25 reaches default and counts as
     * rooted.
     */
    private boolean rootCheck(Context context, int checkIndex) {
        String decryptString = "";

        switch (checkIndex) {
            // build tags check, skipped for debug builds and matching products
            case 1:
                // A debug build, as reported by BuildChecks.isDebugVersion, skips the tag test
                // completely.
                if (BuildChecks.isDebugVersion(context)) {
                    return false;
                }
                String product = Build.PRODUCT;
                // String.matches must match the whole product string, not just a part of it, for
                // the tag test to be skipped.
                if (product != null && product.matches(decrypt(PRODUCT_MARKER))) {
                    return false;
                }
                String tags = Build.TAGS;
                // A plain substring test, so the marker may appear anywhere inside the
                // comma-separated tag list.
                if (tags != null && tags.contains(decrypt(BUILD_TAGS_MARKER))) {
                    return true;
                }
                break;
            // Check if file exists
            case 2:
                decryptString = decrypt(ROOT_FILE_PATH_02);
                if (checkFileExists(decryptString)) return true;
                break;
            // Check if an expected file is missing
            case 3:
                decryptString = decrypt(EXPECTED_FILE_PATH);
                // Inverted test: here the absence of the file is the sign of root.
                if (!checkFileExists(decryptString)) return true;
                break;
            // Check if installed packages include any flagged package
            case 4:
                PackageManager pm = context.getPackageManager();
                // Each installed package visible to this app is compared against the six flagged
                // names.
                List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);

                for (PackageInfo packageInfo : packages) {
                    // Each comparison decrypts its literal again. With 200 visible packages that
                    // comes to up to 1200 decrypt calls.
                    if (packageInfo.packageName.equals(decrypt(FLAGGED_PACKAGE_1))) return true;
                    if (packageInfo.packageName.equals(decrypt(FLAGGED_PACKAGE_2))) return true;
                    if (packageInfo.packageName.equals(decrypt(FLAGGED_PACKAGE_3))) return true;
                    if (packageInfo.packageName.equals(decrypt(FLAGGED_PACKAGE_4))) return true;
                    if (packageInfo.packageName.equals(decrypt(FLAGGED_PACKAGE_5))) return true;
                    if (packageInfo.packageName.equals(decrypt(FLAGGED_PACKAGE_6))) return true;
                }
                return false;
            // Check the activities of the lookup package for a matching name
            case 5:
                PackageInfo lookupInfo = null;
                try {
                    // getPackageInfo throws when the lookup package is not installed. A package
                    // with no activities leaves the array null, so the loop throws too. Both cases
                    // land in the empty catch and the check returns false.
                    lookupInfo = context.getPackageManager().getPackageInfo(decrypt(LOOKUP_PACKAGE), PackageManager.GET_ACTIVITIES);
                    ActivityInfo activities[] = lookupInfo.activities;
                    for (ActivityInfo activityInfo : activities) {
                        // The activity name is lowercased before the test, so only a marker
                        // written in lowercase can ever match.
                        if (activityInfo.name.toLowerCase().contains(decrypt(ACTIVITY_NAME_MARKER))) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                }
                return false;
            // check if file exists
            case 6:
                // Cases 6 to 12 differ only in which path they test for existence.
                decryptString = decrypt(ROOT_FILE_PATH_12);
                if (checkFileExists(decryptString)) return true;
                break;
            // check if file exists
            case 7:
                decryptString = decrypt(ROOT_FILE_PATH_13);
                if (checkFileExists(decryptString)) return true;
                break;
            // check if file exists
            case 8:
                decryptString = decrypt(ROOT_FILE_PATH_14);
                if (checkFileExists(decryptString)) return true;
                break;
            // check if file exists
            case 9:
                decryptString = decrypt(ROOT_FILE_PATH_15);
                if (checkFileExists(decryptString)) return true;
                break;
            // check if file exists
            case 10:
                decryptString = decrypt(ROOT_FILE_PATH_16);
                if (checkFileExists(decryptString)) return true;
                break;
            // check if file exists
            case 11:
                decryptString = decrypt(ROOT_FILE_PATH_17);
                if (checkFileExists(decryptString)) return true;
                break;
            // check if file exists
            case 12:
                decryptString = decrypt(ROOT_FILE_PATH_18);
                if (checkFileExists(decryptString)) return true;
                break;
            // check if path is writable
            case 13:
                // Cases 13 to 24 ask whether this process may write to the path, using
                // File.canWrite.
                decryptString = decrypt(WRITABLE_PATH_19);
                if (checkFileWritable(decryptString)) return true;
                break;
            // check if path is writable
            case 14:
                decryptString = decrypt(WRITABLE_PATH_20);
                if (checkFileWritable(decryptString)) return true;
                break;
            // check if path is writable
            case 15:
                decryptString = decrypt(WRITABLE_PATH_21);
                if (checkFileWritable(decryptString)) return true;
                break;
            // check if path is writable
            case 16:
                decryptString = decrypt(WRITABLE_PATH_22);
                if (checkFileWritable(decryptString)) return true;
                break;
            // check if path is writable
            case 17:
                decryptString = decrypt(WRITABLE_PATH_23);
                if (checkFileWritable(decryptString)) return true;
                break;
            // check if path is writable
            case 18:
                decryptString = decrypt(WRITABLE_PATH_24);
                if (checkFileWritable(decryptString)) return true;
                break;
            // check if path is writable
            case 19:
                decryptString = decrypt(WRITABLE_PATH_25);
                if (checkFileWritable(decryptString)) return true;
                break;
            // check if path is writable
            case 20:
                decryptString = decrypt(WRITABLE_PATH_26);
                if (checkFileWritable(decryptString)) return true;
                break;
            // check if path is writable
            case 21:
                decryptString = decrypt(WRITABLE_PATH_27);
                if (checkFileWritable(decryptString)) return true;
                break;
            // check if path is writable
            case 22:
                decryptString = decrypt(WRITABLE_PATH_28);
                if (checkFileWritable(decryptString)) return true;
                break;
            // check if path is writable
            case 23:
                decryptString = decrypt(WRITABLE_PATH_29);
                if (checkFileWritable(decryptString)) return true;
                break;
            // check if path is writable
            case 24:
                decryptString = decrypt(WRITABLE_PATH_30);
                if (checkFileWritable(decryptString)) return true;
                break;
            // check if path is readable
            case 25:
                // Same path as case 13, but here read permission alone is enough to report root.
                decryptString = decrypt(WRITABLE_PATH_19);
                if (checkFileReadable(decryptString)) return true;
                break;
            default:
                // An unknown index is treated as a positive result rather than skipped.
                return true;
        }
        return false;
    }

    /**
     * Any exception thrown while checking leaves status false, so an error is reported as "file
     * absent".
     */
    private boolean checkFileExists(String fileName) {
        boolean status = false;
        try {
            File file = new File(fileName);
            if (file.exists()) {
                status = true;
            }
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * True only if this process may read the path. A failure of any kind gives false.
     */
    private boolean checkFileReadable(String fileName) {
        try {
            File file = new File(fileName);
            if (file.canRead()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True only if this process may write the path. A failure of any kind gives false.
     */
    private boolean checkFileWritable(String fileName) {
        try {
            File file = new File(fileName);
            if (file.canWrite()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // decodes the Base64 text and decrypts it; returns "" on any failure
    public String decrypt(String encryptedData) {
        String data;
        try {
            Key key = generateKey();
            // The transformation names only the algorithm, so mode and padding are the provider
            // defaults. The literals must have been made with the same defaults.
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Input that is not valid Base64 throws here and falls to the catch.
            byte[] decordedValue = Base64.decode(encryptedData, Base64.DEFAULT);
            // The decoded bytes must fill whole 16-byte blocks. A 24-character literal decodes to
            // 16 bytes (one block), a 44-character one to 32 bytes, and a 64-character one to 48
            // bytes. Any other length or bad padding throws.
            byte[] decryptedValue = cipher.doFinal(decordedValue);
            // Uses the platform default charset to turn the plain bytes into text.
            data = new String(decryptedValue);
        } catch (Exception e) {
            data = "";
        }
        return data;
    }

    /**
     * Wraps keyValue in a new SecretKeySpec on every call. Nothing is cached between decrypt
     * calls.
     */
    private static Key generateKey() throws Exception {
        Key key = new SecretKeySpec(keyValue, ALGORITHM);
        return key;
    }

    /**
     * A compile-time constant, so it is ready even though it is declared after the methods that
     * use it.
     */
    private static final String ALGORITHM = "AES";

}
