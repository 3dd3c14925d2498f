package app.vpn.client;

/**
 * The one codec for profile files, imported or downloaded. Profiles are read as plain .ovpn text:
 * whatever encoding the app's own shipped profiles carry is not decoded here, so the bytes pass
 * through as they are.
 */
public final class ProfileCodec {
    private ProfileCodec() {
    }

    /**
     * Returns the same array, not a copy, so changing the result changes the input.
     */
    public static byte[] decode(byte[] data) {
        return data;
    }
}
