// Stand-in for Bukkit's BookMeta: pages, title and author.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

public class BookMeta extends ItemMeta {
    private List<String> pages = new ArrayList<>();
    private String title, author;

    public boolean hasPages() { return !pages.isEmpty(); }
    public List<String> getPages() { return List.copyOf(pages); }
    public void setPages(List<String> pages) { this.pages = new ArrayList<>(pages); }
    public boolean hasTitle() { return title != null; }
    public String getTitle() { return title; }
    public boolean setTitle(String title) { this.title = title; return true; }
    public boolean hasAuthor() { return author != null; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void addPage(net.md_5.bungee.api.chat.BaseComponent[]... pages) {
            for (net.md_5.bungee.api.chat.BaseComponent[] page : pages) BookMeta.this.pages.add(net.md_5.bungee.api.chat.BaseComponent.toLegacyText(page));
        }
    }

    @Override
    public BookMeta clone() {
        BookMeta c = (BookMeta) super.clone();
        c.pages = new ArrayList<>(pages);
        return c;
    }

    @Override
    public String toString() {
        return (super.toString() + " book=" + title + "/" + author + pages).trim();
    }
}
