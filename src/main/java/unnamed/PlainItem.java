package unnamed;

// An item drawn from its own image, with no frame layers.
public final class PlainItem extends Sprite2 {
}
