package com.selmero.model;

/**
 * A file to upload, held in memory.
 */
public class ByteFileDO {

	private byte[] data;
	private String fileName;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
