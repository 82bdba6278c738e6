package app.sortlist;

/**
 * One row of the province list: the name and the capital letter it is filed under (empty when its
 * pinyin does not start with A-Z).
 */
public class City {
    private String name;
    private String letter = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }
}
