/*
 * Serializable record for one photo or video entry as decoded from the stored JSON lists: path,
 * rotation, dates, album identity, type and duration. The album loader groups entries by albumId
 * and uses the first entry's imagePath and createdDate as the album's path and date.
 */
package unnamed;

import java.io.Serializable;
import java.util.Objects;

public class PhotoData implements Serializable {
     public String imagePath;
     /**
      * Rotation that is copied onto an album when this entry is the first of its album.
      */
     public int rotate;
     /**
      * Becomes the album's addedDate in the loader, which sorts albums by comparing these strings.
      */
     public String createdDate;
     public String addedDate;
     public String albumName;
     /**
      * The key the loader groups on; entries that share it end up in one album.
      */
     public String albumId;
     public String albumType;
     public String resolution;
     /**
      * Text duration with only a getter; durationMillis keeps the numeric value.
      */
     public String duration;
     public String imageName;
     /**
      * Numeric type, kept apart from the String albumType.
      */
     public int type;

    public long durationMillis;


    /**
     * Debug text of every field; nulls print as null.
     */
    public String toString(){
        return "PhotosData{" +
                "Imagepath='" + imagePath + '\'' +
                ", rotate=" + rotate +
                ", createddate='" + createdDate + '\'' +
                ", addeddate='" + addedDate + '\'' +
                ", albumname='" + albumName + '\'' +
                ", albumid='" + albumId + '\'' +
                ", albumtype='" + albumType + '\'' +
                ", resolution='" + resolution + '\'' +
                ", duration='" + duration + '\'' +
                ", durationmilisecond=" + durationMillis +
                ", ImageName='" + imageName + '\'' +
                ", type=" + type +
                '}';

    }

    public int getType(){
        return type;

    }
    public void setType(int type){
        this.type = type;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public long getDurationMillis() {
        return durationMillis;
    }
    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public String getDuration() {
        return duration;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolutin) {
        this.resolution = resolutin;
    }

    public String getAlbumType(){
        return albumType;
    }

    public void setAlbumType(String albumtype){
        this.albumType = albumtype;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Equal when the image paths are equal, so the same file found twice counts as one. It throws
     * if this path is null. hashCode follows the same path, so hash-based sets treat equal entries
     * as one.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof PhotoData) {
            // Reads this path first, so a null path here throws before the other side is looked
            // at. A null path on the other side just gives false.
            return this.getImagePath().equals(((PhotoData)o).getImagePath());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null path, so hashing does not throw where equals would.
        return Objects.hashCode(this.getImagePath());
    }



}
