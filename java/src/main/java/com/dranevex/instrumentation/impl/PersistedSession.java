/*
 * Holds one saved session record and converts it to and from a binary layout written through
 * DataOutput. The layout is a header string, descriptor id, timestamp and format version, then
 * version-specific fields. Reading accepts formats 1 to 3, and writing always produces format 3.
 * save either patches only the update counter in an existing version-3 file or rewrites the full
 * record, depending on formatVersion. getSerializedSize predicts the written length.
 */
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

    /**
     * First string of every record; the stream constructor rejects input whose first string
     * differs.
     */
    private static final String HEADER = StringTable.toString("", 18);

    /**
     * 3 for new objects, otherwise the version read from the stream; save uses it to choose
     * between patching and rewriting.
     */
    private int formatVersion;
    /**
     * Persisted only in format 3, so records read from formats 1 and 2 start at 0.
     */
    private int updateCount;
    private Uuid sessionUuid;
    private String descriptorId;
    private long timestamp;
    private String companyLabel;
    private String descriptorLabel;
    private String events;

    /**
     * Leaves the ids, labels, uuid and events null. All must be set before toInputStream, a full
     * rewrite in save or getSerializedSize, because these dereference them or pass them to
     * writeUTF.
     */
    public PersistedSession() {
        super();

        this.formatVersion = 3;
        this.updateCount = 0;
    }

    /**
     * Reads the common prefix, then dispatches on the version; any version other than 1, 2 or 3
     * throws IOException naming that number.
     */
    public PersistedSession(InputStream inStream) throws IOException {
        super();

        DataInputStream dataInputStream = new DataInputStream(inStream);
        String header = dataInputStream.readUTF();
        if (!header.equals(HEADER)) {
            throw new IOException(StringTable.toString("", 38) + header);
        }
        this.descriptorId = dataInputStream.readUTF();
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

    /**
     * Serialises to memory in format 3 and wraps the bytes for reading; closing the data stream
     * flushes it before the bytes are taken.
     */
    public InputStream toInputStream() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(bos);

        writeTo(dataOutputStream);
        dataOutputStream.close();

        byte[] data = bos.toByteArray();
        return new ByteArrayInputStream(data);
    }

    /**
     * Writes the literal 3 rather than formatVersion, and puts updateCount before the uuid to
     * match readVersion3's order. Changing one side alone breaks round trips.
     */
    private void writeTo(DataOutput dataOutput) throws IOException {
        dataOutput.writeUTF(HEADER);
        dataOutput.writeUTF(this.descriptorId);
        dataOutput.writeLong(this.timestamp);
        dataOutput.writeInt(3);
        dataOutput.writeInt(this.updateCount);
        dataOutput.writeUTF(this.sessionUuid.toString());
        dataOutput.writeUTF(this.companyLabel);
        dataOutput.writeUTF(this.descriptorLabel);
        dataOutput.writeUTF(this.events);
    }

    /**
     * With format 3 the file must already hold this record. The four leading fields are read only
     * to move the file pointer, and then the counter is overwritten in place. Any other version
     * rewrites the whole record from offset 0 in format 3 without truncating the file.
     * formatVersion is not changed, so later saves rewrite again. A fresh object also has version
     * 3, so it takes the patch path.
     */
    public void save(File file) throws IOException {
        RandomAccessFile dataOutput = null;
        try {
            dataOutput = new RandomAccessFile(file, StringTable.toString("", 51));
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

    /**
     * Format 1 has one extra string between the descriptor label and the events; it is read and
     * discarded.
     */
    private void readVersion1(DataInputStream dataInputStream) throws IOException {
        this.sessionUuid = new Uuid(dataInputStream.readUTF());
        this.companyLabel = dataInputStream.readUTF();
        this.descriptorLabel = dataInputStream.readUTF();
        dataInputStream.readUTF();
        this.events = dataInputStream.readUTF();
    }

    private void readVersion2(DataInputStream dataInputStream) throws IOException {
        this.sessionUuid = new Uuid(dataInputStream.readUTF());
        this.companyLabel = dataInputStream.readUTF();
        this.descriptorLabel = dataInputStream.readUTF();
        this.events = dataInputStream.readUTF();
    }

    /**
     * Format 3 is format 2 with the update count placed first.
     */
    private void readVersion3(DataInputStream dataInputStream) throws IOException {
        this.updateCount = dataInputStream.readInt();
        readVersion2(dataInputStream);
    }

    public Uuid getSessionUuid() {
        return sessionUuid;
    }

    public void setSessionUuid(Uuid sessionUuid) {
        this.sessionUuid = sessionUuid;
    }

    public String getDescriptorId() {
        return descriptorId;
    }

    public void setDescriptorId(String descriptorId) {
        this.descriptorId = descriptorId;
    }

    /**
     * Gets the companyLabel.
     *
     * @return the companyLabel
     */
    public String getCompanyLabel() {
        return companyLabel;
    }

    /**
     * Sets the companyLabel.
     *
     * @param companyLabel the companyLabel
     */
    public void setCompanyLabel(String companyLabel) {
        this.companyLabel = companyLabel;
    }

    public String getDescriptorLabel() {
        return descriptorLabel;
    }

    public void setDescriptorLabel(String descriptorLabel) {
        this.descriptorLabel = descriptorLabel;
    }

    public String getEvents() {
        return events;
    }

    /**
     * Stores the events as the single string Envelope.renderAll produces; getEvents returns that
     * string, not the Vector.
     */
    public void setEvents(Vector events) {
        this.events = Envelope.renderAll(events);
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

    /**
     * Changes only the in-memory count; a later save writes it to the file.
     */
    public void incrementUpdateCount() {
        this.updateCount++;
    }

    /**
     * Each writeUTF field costs a 2-byte length plus its bytes, e.g. "abc" takes 5, and the long
     * and two ints add 16. Lengths come from getBytes in the default charset while writeUTF uses
     * modified UTF-8, so the total matches for ASCII text. Every field must be non-null.
     */
    public long getSerializedSize() {
        long result = 0;
        //@formatter:off
        result += (HEADER.getBytes().length + 2);
        result += (this.descriptorId.getBytes().length + 2);
        result += 8; //this.timestamp;
        result += 4; //this.formatVersion;
        result += 4; //this.updateCount;
        result += (this.sessionUuid.toString().getBytes().length + 2);
        result += (this.companyLabel.getBytes().length + 2);
        result += (this.descriptorLabel.getBytes().length + 2);
        result += (this.events.getBytes().length + 2);
        //@formatter:on
        return result;
    }
}
