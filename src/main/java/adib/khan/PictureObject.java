/*
 * Holds one picture's data as plain fields with a getter and setter each. Nothing is checked or
 * derived, and every field starts as false or null until it is set.
 */
package adib.khan;

/**
 * One picture of a series: its JPEG, its rotation matrix and, once loaded, its temp files.
 */
public class PictureObject {
	private boolean fromfile;
	/**
	 * getBytes, getRotMat and getOrgRotMat return the stored array itself, so a caller's changes
	 * to it show here too.
	 */
	private byte[] bytes;
	private float[] rotMat;
	private float[] orgRotMat;
	private boolean frontcam;
	private String imgpath;
	private String matpath;

	public boolean isFromfile() {
		return fromfile;
	}

	public void setFromfile(boolean fromfile) {
		this.fromfile = fromfile;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public float[] getRotMat() {
		return rotMat;
	}

	public void setRotMat(float[] rotMat) {
		this.rotMat = rotMat;
	}

	public float[] getOrgRotMat() {
		return orgRotMat;
	}

	public void setOrgRotMat(float[] orgRotMat) {
		this.orgRotMat = orgRotMat;
	}

	public boolean isFrontcam() {
		return frontcam;
	}

	public void setFrontcam(boolean frontcam) {
		this.frontcam = frontcam;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public String getMatpath() {
		return matpath;
	}

	public void setMatpath(String matpath) {
		this.matpath = matpath;
	}
}
