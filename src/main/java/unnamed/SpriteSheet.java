package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One sprite sheet image, named as TextRenderer.loadImage finds it.
 */
public final class SpriteSheet {
    public String name;
    public Image image;

    public void load() {
        if(image == null) {
            image = TextRenderer.loadImage(name);
        }
    }

    public void free() {
        image = null;
    }
}
