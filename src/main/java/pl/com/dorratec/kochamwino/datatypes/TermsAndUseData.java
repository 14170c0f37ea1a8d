package pl.com.dorratec.kochamwino.datatypes;

/**
 * One regulation: its name in the list and its HTML content.
 */
public class TermsAndUseData {

    private String id = "";
    private String name = "";
    private String content = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
