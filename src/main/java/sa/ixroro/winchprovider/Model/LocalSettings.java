/*
 * Holds two sound preferences, general sound and sound for notifications; each starts as true on a
 * new instance and changes through its setter.
 */
package sa.ixroro.winchprovider.Model;

public class LocalSettings {
    boolean enableSound = true;
    boolean enableSoundNotification = true;

    public boolean isEnableSound() {
        return enableSound;
    }

    public void setEnableSound(boolean enableSound) {
        this.enableSound = enableSound;
    }

    public boolean isEnableSoundNotification() {
        return enableSoundNotification;
    }

    public void setEnableSoundNotification(boolean enableSoundNotification) {
        this.enableSoundNotification = enableSoundNotification;
    }
}
