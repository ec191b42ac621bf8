package app.model;

/**
 * A category or subcategory of the directory, as the backend and the stored copy give it.
 */
public class Category {

    private String id;
    private String name;
    private String image;

    /**
     * The three values are stored as given and never checked, so any of them may be null.
     */
    public Category(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
