/*
 * Holds one album as built by the album loader: its id, name, path, date, rotation, photo count,
 * kind and the photos it groups. equals compares only albumId, which is what lets List.contains
 * and indexOf find the album an entry belongs to. The class is Serializable, so a whole album,
 * photos included, can be passed as one object.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumData implements Serializable {

     public String albumName;
     public String albumId;
     public String albumPath;
     public long CoverId;
     public int photoCount;
     /**
      * Photos grouped under this album. The loader creates this list with the album's first entry
      * and appends later entries with the same albumId to it.
      */
     public ArrayList<PhotoData> photos;
     public int type;
     public String addedDate;
     public int rotate;
     /**
      * String kind tag. The loader writes "0" for albums built from the image list and "1" for
      * those built from the video list.
      */
     public String albumType;


    public String toString(){

        return "AlbumData{" +
                "albumname='" + albumName + '\'' +
                ", albumtype='" + albumType + '\'' +
                ", albumpath='" + albumPath + '\'' +
                ", albumid='" + albumId + '\'' +
                ", CoverId=" + CoverId +
                ", albumphotocount=" + photoCount +
                ", setaddeddate='" + addedDate + '\'' +
                ", rotate=" + rotate +
                ", photosDatas=" + photos +
                ", type=" + type +
                '}';



    }
    public int getType(){
        return type;
    }

    public void setType(int type){
        this.type = type;
    }

    public String getAlbumType(){
        return albumType;
    }

    public void setAlbumType(String albumType){
        this.albumType = albumType;
    }
    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }


    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public ArrayList<PhotoData> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<PhotoData> photo) {
        this.photos = photo;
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

    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }




    @Override
    public boolean equals(Object o) {
        // Equality rests on albumId alone, so two albums with different names or paths but one id
        // are equal. A null albumId on this side throws NullPointerException.
        if (o != null && o instanceof AlbumData) {
            return this.getAlbumId().equals(((AlbumData)o).getAlbumId());
        }

        return false;
    }
}
