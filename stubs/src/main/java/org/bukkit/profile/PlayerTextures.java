// Stand-in for Bukkit's PlayerTextures: the skin URL.
package org.bukkit.profile;

import java.net.URL;

public class PlayerTextures {
    private URL skin;

    public URL getSkin() { return skin; }
    public void setSkin(URL skin) { this.skin = skin; }
    public void setSkin(URL skin, SkinModel model) { this.skin = skin; }

    public enum SkinModel {
        CLASSIC, SLIM
    }
}
