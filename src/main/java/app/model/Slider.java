package app.model;

/**
 * A banner of the home slider; category is the id of the category it advertises.
 */
public class Slider {

    private String id;
    private String image;
    private String category;

    /**
     * Only the image has a getter; id and category are stored but never read back here.
     */
    public Slider(String id, String image, String category) {
        this.id = id;
        this.image = image;
        this.category = category;
    }

    public String getImage() {
        return image;
    }
}
