package cn.valririo.www.upload;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class MultipartUpload {
    String url = null;
    Hashtable formFields;
    String fileField;
    String fileName;
    String fileType;
    String filePath;

    /**
     * Creates a new <code>MultipartUpload</code> instance.
     *
     * @param urlTarget  destination url
     * @param formFields a <code>Hashtable</code> with form field name-value
     *                   pairs
     * @param fileField  form field for file
     * @param fileName   name of file (without path)
     * @param fileType   content type of file (as informed in http headers)
     * @param filePath   file path
     */
    public MultipartUpload(String urlTarget,
                           Hashtable formFields,
                           String fileField,
                           String fileName,
                           String fileType,
                           String filePath) {
        this.url = urlTarget;
        this.formFields = formFields;
        this.fileField = fileField;
        this.fileName = fileName;
        this.fileType = fileType;
        this.filePath = filePath;
    }

    /**
     * Builds the multipart header: all form fields followed by the
     * header of the file part.
     *
     * @param boundary the part boundary
     * @param fields   form field name-value pairs
     * @param field    form field for the file
     * @param name     file name sent to the server
     * @param type     content type of the file
     * @return String the Header
     */
    String buildBody(String boundary, Hashtable fields, String field, String name, String type) {
        StringBuffer sb = new StringBuffer("--");
        sb.append(boundary);
        sb.append("\r\n");

        Enumeration e = fields.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = ((String) fields.get(key));

            sb.append("Content-Disposition: form-data; name=\"");
            sb.append(key);
            sb.append("\"");
            sb.append("\r\n");
            sb.append("\r\n");
            sb.append(value);
            sb.append("\r\n");
            sb.append("--");
            sb.append(boundary);
            sb.append("\r\n");
        }

        sb.append("Content-Disposition: form-data; name=\"");
        sb.append(field);
        sb.append("\"; filename=\"");
        sb.append(name);
        sb.append("\"\r\n");
        sb.append("Content-Type: ");
        sb.append(type);
        sb.append("\r\n\r\n");

        return sb.toString();
    }

    /**
     * Write content of File to the OutputStream
     * and close the inputStream
     *
     * @param outputStream to write data
     * @throws IOException if can't read or write in streams
     */
    private void writeFile(OutputStream outputStream) throws IOException {
        String boundary = getBoundary();
        String boundaryMessage1 = buildBody(boundary, formFields, fileField, fileName, fileType);
        String boundaryMessage = "\r\n--" + boundary + "--\r\n";

        outputStream.write(boundaryMessage1.getBytes());

        InputStream inputStream = new FileInputStream(filePath);
        try {
            byte[] buffer = new byte[256];
            int n;
            while ((n = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, n);
        } finally {
            inputStream.close();
        }

        outputStream.write(boundaryMessage.getBytes());
    }

    /**
     * Execute file upload and return server response.
     *
     * @return the response bytes, or null if the upload failed
     * @throws IOException if the url is invalid or the connection can't be opened
     */
    public byte[] execute() throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        InputStream in = null;
        byte[] responseBytes = null;
        try {
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + getBoundary());

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(15 * 60 * 1000);
            conn.setReadTimeout(15 * 60 * 1000);

            OutputStream os = conn.getOutputStream();

            writeFile(os); // Write content of the file.
            os.close();

            in = conn.getInputStream();
            int ch;
            while ((ch = in.read()) != -1)
                bout.write(ch);

            responseBytes = bout.toByteArray();
        } catch (Exception e1) {
            // Exception, just ignore it and return what we have so far
            e1.printStackTrace();
        } finally {
            // close the streams and connection
            try {
                if (bout != null) bout.close();
                if (in != null) in.close();
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return responseBytes;
    }

    /**
     * Return boundary identifier.
     *
     * @return the Boundary
     */
    String getBoundary() {
        return "----------V2ymHFg03ehbqgZCaKO6jy";
    }

}
