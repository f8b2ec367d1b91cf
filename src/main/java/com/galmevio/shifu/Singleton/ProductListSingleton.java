/*
 * Holds the loaded catalogue in one object that both Kodein injection and getInstance return.
 * Lists declared final have no setter, so loaders fill and clear them in place and any reference
 * handed out stays current. The others are swapped whole through their setters, so a reference
 * taken before a swap keeps pointing at the old list. selectedCategories and giftProduct stay null
 * until set.
 */
package com.galmevio.shifu.Singleton;

import com.galmevio.shifu.data.entities.Category;
import com.galmevio.shifu.di.KodeinX;
import com.galmevio.shifu.domain.model.shifu.Categories;
import com.galmevio.shifu.domain.model.shifu.Product;
import com.galmevio.shifu.domain.model.shifu.SelectedCategories;
import com.github.salomonbrys.kodein.TypesKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The loaded catalogue. One instance: Kodein's, also given by getInstance(). */
public class ProductListSingleton {

    /**
     * Asks the container for the untagged ProductListSingleton binding, which App registers as a
     * singleton, so this returns the same object injection gives. The container must already be
     * assigned in attachBaseContext when this is called.
     */
    public static ProductListSingleton getInstance() {
        return KodeinX.kodein.Instance(TypesKt.TT(ProductListSingleton.class), null);
    }

    private SelectedCategories selectedCategories;
    /** The raw menu tree. */
    private final List<Category> categories = new ArrayList<>();
    /** Every category in encounter order. */
    private List<Categories> categoryList = new ArrayList<>();
    /** The categories the menu shows, filtered by menu type and sorted. */
    private ArrayList<Categories> categoriesList = new ArrayList<>();
    /** Products per category id. */
    private Map<String, ArrayList<Product>> productList = new java.util.HashMap<>();
    /**
     * Never reassigned: callers change the contents of this list and of the other final lists
     * directly.
     */
    private final ArrayList<Product> allProducts = new ArrayList<>();
    private ArrayList<Product> promotionsList = new ArrayList<>();
    private final List<Product> banners = new ArrayList<>();
    private final List<Product> defaultProducts = new ArrayList<>();
    private final List<Product> defaultProductsZero = new ArrayList<>();
    private final List<Product> sousProducts = new ArrayList<>();
    private final List<Product> additionalProducts = new ArrayList<>();
    private List<Product> modifireList = new ArrayList<>();
    /**
     * Null until setGiftProduct is called; readers must allow for null.
     */
    private Product giftProduct;

    public SelectedCategories getSelectedCategories() { return selectedCategories; }
    public void setSelectedCategories(SelectedCategories selectedCategories) { this.selectedCategories = selectedCategories; }
    public List<Category> getCategories() { return categories; }
    public List<Categories> getCategoryList() { return categoryList; }
    public void setCategoryList(List<Categories> categoryList) { this.categoryList = categoryList; }
    public ArrayList<Categories> getCategoriesList() { return categoriesList; }
    public void setCategoriesList(ArrayList<Categories> categoriesList) { this.categoriesList = categoriesList; }
    public Map<String, ArrayList<Product>> getProductList() { return productList; }
    public void setProductList(Map<String, ArrayList<Product>> productList) { this.productList = productList; }
    public ArrayList<Product> getAllProducts() { return allProducts; }
    public ArrayList<Product> getPromotionsList() { return promotionsList; }
    public void setPromotionsList(ArrayList<Product> promotionsList) { this.promotionsList = promotionsList; }
    public List<Product> getBanners() { return banners; }
    public List<Product> getDefaultProducts() { return defaultProducts; }
    public List<Product> getDefaultProductsZero() { return defaultProductsZero; }
    public List<Product> getSousProducts() { return sousProducts; }
    public List<Product> getAdditionalProducts() { return additionalProducts; }
    public List<Product> getModifireList() { return modifireList; }
    public void setModifireList(List<Product> modifireList) { this.modifireList = modifireList; }
    public Product getGiftProduct() { return giftProduct; }
    public void setGiftProduct(Product giftProduct) { this.giftProduct = giftProduct; }
}
