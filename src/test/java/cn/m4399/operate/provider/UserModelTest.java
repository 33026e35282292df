/*
 * Robolectric tests for how UserModel parses server JSON, persists itself and clears itself.
 * Re-running the content-provider setup acts as a restart, so persisted data is read back as the
 * current user.
 */
package cn.m4399.operate.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import config.ConfigHolder;
import core.SdkCore;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class UserModelTest {
    @Before
    public void startProcess() {
        Robolectric.setupContentProvider(AppContext.class);
    }

    private static UserModel parse(String json) throws Exception {
        UserModel user = new UserModel();
        // Seeds a state before parsing, so tests can see that fields absent from the JSON keep
        // their earlier values.
        user.state = "old-state";
        user.parse(new JSONObject(json));
        return user;
    }

    @Test
    public void persistedUserIsTheCurrentUserAfterARestart() throws Exception {
        // A freshly started process has no valid user.
        assertFalse(SdkCore.instance.currentUser().isValid());
        UserModel user = parse("{\"uid\":\"42\",\"state\":\"s1\",\"username\":\"neo\",\"idcard_state\":2}");
        user.persist();

        Robolectric.setupContentProvider(AppContext.class);
        UserModel current = SdkCore.instance.currentUser();
        assertTrue(current.isValid());
        assertEquals("42", current.uid);
        // toUser passes the stored id-card state through while id cards are enabled, and reports
        // -1 once they are disabled.
        assertEquals(2, current.toUser().idCardState);
        ConfigHolder.getInstance().config.idCardEnabled = false;
        assertEquals(-1, current.toUser().idCardState);
    }

    @Test
    public void parseFallsBackAndKeepsWhatIsMissing() throws Exception {
        // A null nick falls back to username, a missing state keeps its earlier value, and a
        // missing phone flag stays -1. An object vip_info yields its level and its JSON text.
        UserModel user = parse("{\"uid\":\"1\",\"username\":\"neo\",\"nick\":null,"
                + "\"vip_info\":{\"level\":\"3\"}}");
        assertEquals("neo", user.nick);
        assertEquals("old-state", user.state);
        assertEquals(-1, user.phoneBound);
        assertEquals("3", user.level);
        assertEquals(new JSONObject("{\"level\":\"3\"}").toString(), user.vipInfo);

        // A string vip_info is kept as it is and leaves level empty.
        user = parse("{\"uid\":\"1\",\"username\":\"neo\",\"nick\":\"N\",\"state\":\"s\",\"vip_info\":\"gold\"}");
        assertEquals("N", user.nick);
        assertEquals("s", user.state);
        assertEquals("", user.level);
        assertEquals("gold", user.vipInfo);
    }

    @Test
    public void clearBlanksTheAccountButKeepsTheRealNameStateAndSavesIt() throws Exception {
        UserModel user = parse("{\"uid\":\"7\",\"state\":\"s\",\"phone_bound\":1,\"id_checked_real\":true,"
                + "\"idcard_state\":2,\"idcard_editable\":true}");
        user.persist();
        // clear invalidates the account yet keeps phone binding, the real-name check and the
        // id-card state, and resets idCardEditable. It also saves, so after a restart the uid
        // reads as empty.
        user.clear();
        assertFalse(user.isValid());
        assertEquals(1, user.phoneBound);
        assertTrue(user.idCheckedReal);
        assertEquals(2, user.idCardState);
        assertFalse(user.idCardEditable);

        Robolectric.setupContentProvider(AppContext.class);
        assertEquals("", SdkCore.instance.currentUser().uid);
    }
}
