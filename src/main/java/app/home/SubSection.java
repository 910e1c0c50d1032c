package app.home;

// A sub-section of a super category: name, image, short description and the package it stands for.
public class SubSection {
    String name;
    String image;
    String shortDescription;
    String packageName;

    public SubSection(String name, String image, String shortDescription, String packageName) {
        this.name = name;
        this.image = image;
        this.shortDescription = shortDescription;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getPackageName() {
        return packageName;
    }
}
