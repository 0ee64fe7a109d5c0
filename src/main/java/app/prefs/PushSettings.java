/*
 * Reads and writes one personal-push switch under the "person_push" key, through a lazily created
 * shared instance.
 */
package app.prefs;

import com.jy.cailing.ldx.util.MmkvUtil;

public class PushSettings {
    public static volatile PushSettings instance;


    /**
     * The volatile field lets the unlocked first check see a fully built instance, and the second
     * check inside the lock stops two threads from each creating one.
     */
    public static PushSettings getInstance() {
        if (instance == null) {
            synchronized (PushSettings.class) {
                if (instance == null) {
                    instance = new PushSettings();
                }
            }
        }

        return instance;
    }

    public boolean getPersonPush() {
        return MmkvUtil.getBoolean("person_push");
    }

    public void setPersonPush(boolean isSwitch) {
        MmkvUtil.set("person_push", isSwitch);
    }

}
