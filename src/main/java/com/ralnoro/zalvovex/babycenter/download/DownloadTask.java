/*
 * Holds one download as both a database row and a Parcelable: xUtils maps the annotated fields to
 * columns of the "DownloadTask" table, and DownloadManager reads and writes those rows. The
 * callback is neither a column nor parceled, so it exists only in memory and has to be attached
 * again, which resumeDownload does. Equality and hashing use only the id, so two objects loaded
 * for the same row are equal, and unsaved tasks, whose id is still 0, are all equal to each other.
 * The parcel form leaves out state and callback, and its write and read orders must stay
 * identical.
 */
package com.ralnoro.zalvovex.babycenter.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DownloadTask")
public class DownloadTask implements Parcelable {
    /**
     * Generated by the database when DownloadManager saves with saveBindingId; it stays 0 until
     * then.
     */
    @Column(name = "id", isId = true)
    private long id;
    /**
     * Not annotated, so it is never stored; tasks loaded from the database start with no callback.
     */
    private DownloadCallback<File> downloadCallback;
    /**
     * Stored through the DownloadStateConverter that DownloadManager registers in its static
     * block.
     */
    @Column(name = "state")
    private DownloadState state;
    @Column(name = "downloadUrl")
    private String downloadUrl;
    @Column(name = "fileName")
    private String fileName;
    @Column(name = "fileSavePath")
    private String fileSavePath;
    @Column(name = "progress")
    private long progress;
    @Column(name = "fileLength")
    private long fileLength;
    @Column(name = "autoResume")
    private boolean autoResume;
    @Column(name = "autoRename")
    private boolean autoRename;
    @Column(name = "packageName")
    private String packageName;
    @Column(name = "iconUrl")
    private String iconUrl;
    @Column(name = "name")
    private String name;
    @Column(name = "md5")
    private String md5;
    @Column(name = "versionName")
    private String versionName;
    @Column(name = "versionCode")
    private int versionCode;

    public DownloadTask() {}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DownloadCallback<File> getDownloadCallback() {
        return downloadCallback;
    }

    public void setDownloadCallback(DownloadCallback<File> downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Compares only ids, so other fields such as state or path may differ between equal tasks.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadTask)) return false;

        DownloadTask that = (DownloadTask) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves; for example, id 5
        // gives 5, and id 4294967297 (high 1, low 1) gives 0.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Booleans go out as bytes 1 or 0; state and the callback are not written, so a task read back
     * has a null state.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(downloadUrl);
        parcel.writeString(fileName);
        parcel.writeString(fileSavePath);
        parcel.writeLong(progress);
        parcel.writeLong(fileLength);
        parcel.writeByte((byte)(autoResume?1:0));
        parcel.writeByte((byte)(autoRename?1:0));
        parcel.writeString(packageName);
        parcel.writeString(iconUrl);
        parcel.writeString(name);
        parcel.writeString(md5);
        parcel.writeString(versionName);
        parcel.writeInt(versionCode);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        public DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; any nonzero byte reads as true.
     */
    protected DownloadTask(Parcel in) {
        id = in.readLong();
        downloadUrl = in.readString();
        fileName = in.readString();
        fileSavePath = in.readString();
        progress = in.readLong();
        fileLength = in.readLong();
        autoResume = in.readByte() != 0;
        autoRename = in.readByte() != 0;
        packageName = in.readString();
        iconUrl = in.readString();
        name = in.readString();
        md5 = in.readString();
        versionName = in.readString();
        versionCode = in.readInt();
    }
}
