/*
 * Value type that names a product resource configuration by three strings, usable as a map key or
 * set member and as JAXB content. Equality and hashing use all three fields, and any of them may
 * be null. The fields are mutable, so changing one after the object is put in a hash map hides it
 * from lookups.
 */
package com.pb.spectrum.platform.server.config.api.resource;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlType;

/**
 * Identifies a product resource configuration by product, module and name.
 */
@XmlType(name = "ProductResourceIdentifier")
public class ProductResourceIdentifier implements Serializable {

    private String product;
    private String module;
    private String name;

    /**
     * For JAXB.
     */
    public ProductResourceIdentifier() { }

    public ProductResourceIdentifier(String product, String module, String name) {
        this.product = product;
        this.module = module;
        this.name = name;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // identifier.
        if (o == null || getClass() != o.getClass()) return false;
        ProductResourceIdentifier that = (ProductResourceIdentifier) o;
        return Objects.equals(product, that.product) &&
                Objects.equals(module, that.module) &&
                Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(product, module, name);
    }

    @Override
    public String toString() {
        // Null fields print as null; for example product p, module null and name n give p/null/n.
        return product + "/" + module + "/" + name;
    }
}
