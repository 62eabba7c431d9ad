// Stand-in for the outside library gudamuic.bananaone, which no registry serves: an online song,
// with only the members the app calls.
package gudamuic.bananaone.model;

public class MoreItem {
    private String title;
    private String link;

    public MoreItem(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
