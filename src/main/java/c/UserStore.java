package c;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cn.m4399.operate.provider.UserModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import util.AppContext;

/** Keeps the SDK's user in the app's preferences, so that it is still the user after a restart. */
public final class UserStore {
    private static final String KEY_USER = "user";

    private static SharedPreferences preferences() {
        // MODE_PRIVATE keeps the file to this app.
        return AppContext.context.getSharedPreferences("m4399_operate_user", Context.MODE_PRIVATE);
    }

    public static void save(UserModel user) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // This uses Java serialization, so UserModel and all it holds must be serializable. On
            // failure only a stack trace is printed and the saved value stays.
            out.writeObject(user);
            out.flush();
            // NO_WRAP keeps the text on one line, and load decodes with the same flag. commit
            // writes before returning.
            preferences().edit().putString(KEY_USER, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The saved user, or a blank one when none was saved or it can't be read. */
    public static UserModel load() {
        String saved = preferences().getString(KEY_USER, null);
        if (saved != null) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)))) {
                // Any failure to decode or read, a changed UserModel class included, falls through
                // to a blank user.
                return (UserModel) in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new UserModel();
    }
}
