package com.selvanix.audio.mp3tag;

/**
 * The tag fields of one mp3 song, as Mp3TagReader fills them.
 */
public class Mp3Tag {
	private String title;
	private String singers;
	private String album;
	private String albumArtist;
	private int cdSerial;
	private int track;
	private byte[] apic;
	private String apicMimeType;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSingers(String singers) {
		this.singers = singers;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setAlbumArtist(String albumArtist) {
		this.albumArtist = albumArtist;
	}

	public void setCdSerial(int cdSerial) {
		this.cdSerial = cdSerial;
	}

	public void setTrack(int track) {
		this.track = track;
	}

	/**
	 * The cover picture and its mime type.
	 */
	public void setApic(byte[] apic, String mimeType) {
		this.apic = apic;
		this.apicMimeType = mimeType;
	}
}
