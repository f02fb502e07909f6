/*
 * An Application subclass that stores itself in a static field on start and opens the Room
 * database, so code without a Context can reach both. It also checks the installed package's first
 * signing certificate against a fixed SHA-256 hex digest.
 */
package com.star.imagedescriber;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.room.Room;

import com.star.imagedescriber.data.local.AppDatabase;

import java.security.MessageDigest;

public class AiImageDescriberApplication extends Application {
    /**
     * SHA-256 of the certificate that release builds are signed with.
     */
    private static final String SIGNATURE_SHA256 = "3f7f7d49d22e8a8efcdf35e1a11e70be7a5f802ebf895b06f07ac9dfe0139887";

    /**
     * Null until onCreate runs. Before then, getAppContext throws and checkSignature returns
     * false.
     */
    private static AiImageDescriberApplication instance;
    private AppDatabase database;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Room builds the database lazily, so the file opens on the first DAO query, not here.
        database = Room.databaseBuilder(this, AppDatabase.class, "image_describer.db").build();
    }

    public static AiImageDescriberApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public AppDatabase getDatabase() {
        return database;
    }

    /**
     * True only when the app's signing certificate has the expected digest.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkSignature() {
        try {
            PackageInfo info = instance.getPackageManager()
                    .getPackageInfo(instance.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return false;
            }
            // Only the first certificate is hashed; any other signers are not checked.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Writes two lowercase hex digits per byte, so the 32-byte digest becomes 64
                // characters that must match the constant exactly.
                hex.append(String.format("%02x", b));
            }
            return SIGNATURE_SHA256.equals(hex.toString());
        } catch (Exception e) {
            return false;
        }
    }
}
