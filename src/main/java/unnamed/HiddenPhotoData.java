/*
 * Plain record for one hidden photo or video entry: path, name, kind, duration, rotation, dates,
 * album and resolution. Unlike PhotoData it is not Serializable and keeps durationMillis as a
 * String. It also bases equality and hashing on imageName instead of the path, so two files with
 * the same name in different folders count as one entry in a set.
 */
package unnamed;

import java.util.Objects;

public class HiddenPhotoData {

     public String imagePath;
     /**
      * Kind is kept as a String here, while PhotoData uses an int.
      */
     public String type;
     public String duration;
     public int rotate;
     public String createdDate;
     public String addedDate;
     public String albumName;
     public String albumId;
     public String resolution;
     /**
      * Milliseconds stored as text and passed through as given, without parsing.
      */
     public String durationMillis;
     public String imageName;

    /**
     * Builds a one-line debug text of every field, with nulls printed as null.
     */
    public String toString(){
        return "HidePhoto{" +
                "imagepath='" + imagePath + '\'' +
                ", imagenamae='" + imageName + '\'' +
                ", type='" + type + '\'' +
                ", duration='" + duration + '\'' +
                ", rotate=" + rotate +
                ", createddate='" + createdDate + '\'' +
                ", addeddate='" + addedDate + '\'' +
                ", albumname='" + albumName + '\'' +
                ", albumid='" + albumId + '\'' +
                ", resolution='" + resolution + '\'' +
                ", durationmilisecond='" + durationMillis + '\'' +
                '}';

    }




    public String getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(String durationMillis) {

        this.durationMillis = durationMillis;
    }

    public void setResolution(String res) {
        this.resolution = res;
    }

    public void setRotate(int rotate) {

        this.rotate = rotate;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public int getRotate() {
        return rotate;


    }

    public void setAlbumId(String id) {
        this.albumId = id;
    }

    public String getImageName() {

        return imageName;
    }

    public void setAlbumName(String name) {

        this.albumName = name;
    }



    public String getImagePath() {
        return imagePath;
    }

    public void setAddedDate(String date1) {
        this.addedDate = date1;
    }

    public void setCreatedDate(String date) {
        this.createdDate = date;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    /**
     * Two entries are equal when their imageName values are equal; the path is ignored. hashCode
     * follows the same name, so hash-based sets treat equal entries as one.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof HiddenPhotoData) {
            // Objects.equals makes two entries with null names equal and avoids a
            // NullPointerException when this name is null.
            return Objects.equals(this.getImageName(), ((HiddenPhotoData)o).getImageName());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, which matches the null case in equals.
        return Objects.hashCode(this.getImageName());
    }
}
