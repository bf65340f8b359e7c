package com.dranevex.instrumentation.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.Vector;

/**
 * Header of a data file. The header serializes the information needed to read the file body.
 */
public class DataFileHeader {

    private static final String MAGIC = Base64Codec.valueOf("",14);

    /**
     * The header format version: 1, 2 or 3. Version 3 adds the hit count.
     */
    private int version;

    /**
     * The hit count - the number of times this data file has been processed.
     * Only read from version 3 headers.
     */
    private int hitCount;

    private Uuid scope;
    private String name;
    private long timestamp;
    private String includePath;
    private String excludePath;
    private String reportPath;

    /**
     * Create a DataFileHeader that can be persisted to disk.
     */
    public DataFileHeader() {
        //Default to version 3
        version = 3;
        hitCount = 0;
    }

    /**
     * Create a DataFileHeader from a stream holding a version 1, 2 or 3 header.
     */
    public DataFileHeader(InputStream in) throws IOException {

        DataInputStream ds = new DataInputStream(in);

        String s = ds.readUTF();
        if(!s.equals(MAGIC)) {
            throw new IOException(Base64Codec.valueOf("",89) + s);
        }

        name = ds.readUTF();
        timestamp = ds.readLong();

        //Now read the rest of the stream (version number determines format)
        version = ds.readInt();
        switch(version) {
            case 1: {
                readLegacyBody(ds);
                break;
            }
            case 2: {
                readV2Body(ds);
                break;
            }
            case 3: {
                readV3Body(ds);
                break;
            }
            default: {
                throw new IOException(Base64Codec.valueOf("",126) + version);
            }
        }
    }

    public InputStream toStream() throws IOException {
        //Write all header data to a byte array and hand the byte array to a ByteArrayInputStream

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dOut = new DataOutputStream(out);
        writeBody((DataOutput)dOut);
        dOut.close();

        return new ByteArrayInputStream(out.toByteArray());
    }

    private void writeBody(DataOutput out) throws IOException {

        out.writeUTF(MAGIC);

        out.writeUTF(name);
        out.writeLong(timestamp);
        out.writeInt(3);
        //Version 3 stores the hit count after the version number.
        out.writeInt(hitCount);

        out.writeUTF(scope.toString());

        out.writeUTF(includePath);
        out.writeUTF(excludePath);
        out.writeUTF(reportPath);
    }


    /**
     * Updates the hit count stored in the file header. For version 3 headers only the hit count is
     * overwritten in place; for other versions the whole header is written again as version 3,
     * followed by the file's body.
     *
     * @param file the data file to overwrite
     */
    public void patchHitCount(File file) throws IOException {
        RandomAccessFile ras = null;
        try {
            ras = new RandomAccessFile(file, Base64Codec.valueOf("",86));
            if(version == 3) {
                ras.readUTF(); // MAGIC
                ras.readUTF(); // name
                ras.readLong(); // timestamp
                ras.readInt(); // version
                ras.writeInt(hitCount);
            } else {
                // The version 3 header is longer: keep the body that follows the old one.
                new DataFileHeader(Channels.newInputStream(ras.getChannel()));
                byte[] body = new byte[(int) (ras.length() - ras.getFilePointer())];
                ras.readFully(body);
                ras.seek(0);
                writeBody(ras);
                ras.write(body);
                ras.setLength(ras.getFilePointer());
                version = 3;
            }
        } finally {
            if(ras != null) {
                ras.close();
            }
        }
    }

    private void readLegacyBody(DataInputStream in) throws IOException {
        scope = new Uuid(in.readUTF());
        includePath = in.readUTF();
        excludePath = in.readUTF();
        //Version 1 has an extra field here that is skipped.
        in.readUTF();

        reportPath = in.readUTF();
    }

    private void readV2Body(DataInputStream in) throws IOException {
        scope = new Uuid(in.readUTF());
        includePath = in.readUTF();
        excludePath = in.readUTF();
        reportPath = in.readUTF();
    }

    private void readV3Body(DataInputStream in) throws IOException {
        //Version 3 stores the hit count ahead of the version 2 fields.
        hitCount = in.readInt();
        readV2Body(in);
    }

    public Uuid getScope() {
        return scope;
    }

    public void setScope(Uuid scope) {
        this.scope = scope;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIncludePath() {
        return includePath;
    }

    public void setIncludePath(String val) {
        includePath = val;
    }

    public String getExcludePath() {
        return excludePath;
    }

    public void setExcludePath(String val) {
        excludePath = val;
    }

    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(Vector path) {
        reportPath = CompositeReport.joinChildren(path);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The number of times this data file has been processed.
     *
     * @return the hit count (only read from version 3 headers)
     */
    public int getHitCount() {
        return hitCount;
    }

    /**
     * Increment the hit count.
     */
    public void incrementHitCount() {
        ++hitCount;
    }

    /**
     * Get the size in bytes of the serialized header.
     */
    public long getSerializedSize() {
        long bodyLength = 0;

        bodyLength += 2 + MAGIC.getBytes().length;

        bodyLength += 2 + name.getBytes().length;
        bodyLength += Long.SIZE / 8;
        //4 bytes for the version integer...
        bodyLength += Integer.SIZE / 8;
        //4 bytes for the hitCount integer...
        bodyLength += Integer.SIZE / 8;

        bodyLength += 2 + scope.toString().getBytes().length;
        bodyLength += 2 + includePath.getBytes().length;
        bodyLength += 2 + excludePath.getBytes().length;
        bodyLength += 2 + reportPath.getBytes().length;

        return bodyLength;
    }
}
