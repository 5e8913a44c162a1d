/*
 * Mutable holder for one list row: an id string and a header string, both null until their setters
 * run.
 */
package railway.app.footplate_alld.data;

public class DownloadData{
    private String id;
    private String theader;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTheader() {
        return theader;
    }

    public void setTheader(String theader) {
        this.theader = theader;
    }
}
