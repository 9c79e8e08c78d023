/*
 * Holds one program row parsed from JSON elsewhere. Code writes the public fields directly, and
 * the getters only read them back.
 */
package quabevio.mybigapps.com.quabevio.model;

public class ProgramDS {
    public int id;
    public String title;
    public String desc;
    public String eDate;
    public String eTime;
    public String eVenue;
    public int status;
    public int viewed;
    public String keterangan;
    public int type;

    public String getTitle() {return title;}
    public String geteDate() {return eDate;}
    public String geteTime() {return eTime;}
    public int getStatus() {return status;}
    public int getViewed() {return viewed;}
    public int getType() {return type;}
    public String geteVenue(){
        return eVenue;

    }

    @Override
    public String toString() {
        // Leaves out desc, status, viewed, type and keterangan, so log output built from this
        // shows only identity, date, time and venue.
        return "ID:" + id + ", Title: " + title + ", Date:" + eDate + ", Time:"+ eTime + ", Venue:" + eVenue;
    }

    public int getId() {
        return id;
    }

    public String getKeterangan() {
        return keterangan;
    }
}
