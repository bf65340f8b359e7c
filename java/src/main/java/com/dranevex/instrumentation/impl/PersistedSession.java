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
import java.util.Vector;

public class PersistedSession {

    private static final String HEADER = StringTable.toString("", 18);

    private int formatVersion;
    private int updateCount;
    private Uuid productId;
    private String sessionId;
    private long timestamp;
    private String deviceName;
    private String buildNumber;
    private String extraInfo;

    public PersistedSession() {
        super();

        this.formatVersion = 3;
        this.updateCount = 0;
    }

    public PersistedSession(InputStream inStream) throws IOException {
        super();

        DataInputStream dataInputStream = new DataInputStream(inStream);
        String header = dataInputStream.readUTF();
        if (!header.equals(HEADER)) {
            throw new IOException(StringTable.toString("", 38) + header);
        }
        this.sessionId = dataInputStream.readUTF();
        this.timestamp = dataInputStream.readLong();
        this.formatVersion = dataInputStream.readInt();
        switch (this.formatVersion) {
            case 1:
                readVersion1(dataInputStream);
                break;
            case 2:
                readVersion2(dataInputStream);
                break;
            case 3:
                readVersion3(dataInputStream);
                break;
            default:
                throw new IOException(StringTable.toString("", 11) + this.formatVersion);
        }
    }

    public InputStream toInputStream() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(bos);

        writeTo(dataOutputStream);
        dataOutputStream.close();

        byte[] data = bos.toByteArray();
        return new ByteArrayInputStream(data);
    }

    private void writeTo(DataOutput dataOutput) throws IOException {
        dataOutput.writeUTF(HEADER);
        dataOutput.writeUTF(this.sessionId);
        dataOutput.writeLong(this.timestamp);
        dataOutput.writeInt(3);
        dataOutput.writeInt(this.updateCount);
        dataOutput.writeUTF(this.productId.toString());
        dataOutput.writeUTF(this.deviceName);
        dataOutput.writeUTF(this.buildNumber);
        dataOutput.writeUTF(this.extraInfo);
    }

    public void save(File line) throws IOException {
        RandomAccessFile dataOutput = null;
        try {
            dataOutput = new RandomAccessFile(line, StringTable.toString("", 51));
            if (this.formatVersion == 3) {
                // Skip the header fields and overwrite only the update count in place.
                dataOutput.readUTF();
                dataOutput.readUTF();
                dataOutput.readLong();
                dataOutput.readInt();
                dataOutput.writeInt(this.updateCount);
            } else {
                writeTo(dataOutput);
            }
        } finally {
            if (dataOutput != null) {
                dataOutput.close();
            }
        }
    }

    private void readVersion1(DataInputStream dataInputStream) throws IOException {
        this.productId = new Uuid(dataInputStream.readUTF());
        this.deviceName = dataInputStream.readUTF();
        this.buildNumber = dataInputStream.readUTF();
        dataInputStream.readUTF();
        this.extraInfo = dataInputStream.readUTF();
    }

    private void readVersion2(DataInputStream dataInputStream) throws IOException {
        this.productId = new Uuid(dataInputStream.readUTF());
        this.deviceName = dataInputStream.readUTF();
        this.buildNumber = dataInputStream.readUTF();
        this.extraInfo = dataInputStream.readUTF();
    }

    private void readVersion3(DataInputStream dataInputStream) throws IOException {
        this.updateCount = dataInputStream.readInt();
        readVersion2(dataInputStream);
    }

    public Uuid getProductId() {
        return productId;
    }

    public void setProductId(Uuid productId) {
        this.productId = productId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionName) {
        this.sessionId = sessionName;
    }

    /**
     * Gets the deviceName.
     *
     * @return the deviceName
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Sets the deviceName.
     *
     * @param deviceName the deviceName
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Vector extraInfo) {
        this.extraInfo = Envelope.renderAll(extraInfo);
    }

    /**
     * Gets the timestamp.
     *
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the timestamp.
     *
     * @param timestamp the timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getFormatVersion() {
        return formatVersion;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void incrementUpdateCount() {
        this.updateCount++;
    }

    public long getSerializedSize() {
        long result = 0;
        //@formatter:off
        result += (HEADER.getBytes().length + 2);
        result += (this.sessionId.getBytes().length + 2);
        result += 8; //this.timestamp;
        result += 4; //this.formatVersion;
        result += 4; //this.updateCount;
        result += (this.productId.toString().getBytes().length + 2);
        result += (this.deviceName.getBytes().length + 2);
        result += (this.buildNumber.getBytes().length + 2);
        result += (this.extraInfo.getBytes().length + 2);
        //@formatter:on
        return result;
    }
}
