package app.ui.launch

/**
 * Formats a byte as a two-digit lowercase hex string
 */
object ByteHexFormatter : (Number) -> String {
    /**
     * The value is narrowed to a byte first, so 255 gives "ff" and 256 gives "00".
     */
    override fun invoke(byte: Number): String = "%02x".format(byte.toByte())
}
