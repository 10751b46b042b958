package app.network

class PhotoFile
{
    var formField: String
    var fileName: String
    var mimeType: String
    var fileBytes: ByteArray

    constructor(
        filename: String,
        byteArray: ByteArray
    ) {
        // The field name "photo" and the PNG type are fixed.
        formField = "photo"
        fileName = filename
        mimeType = "image/png"
        fileBytes = byteArray
    }
}
