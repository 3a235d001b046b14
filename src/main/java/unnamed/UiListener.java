package unnamed;

public interface UiListener {
    void onEvent(Packet packet);

    void onOpen();

    void onClose();
}
