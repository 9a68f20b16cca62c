package com.pb.spectrum.platform.server.common.deploy.car.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds fields directly. The elements name, product_group, licensing and parentcar are
 * written in that order, and version is an XML attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "car")
@XmlType(name = "carType", propOrder = { "name", "productGroup", "licensing", "parentcar" })
public class CarMetadata {
    // Only name is required by the schema; the other elements may be absent and then remain null.
    @XmlElement(required = true)
    protected String name;
    @XmlElement(name = "product_group")
    private String productGroup;
    protected Licensing licensing;
    // When present, it marks this CAR as a child. Undeployment then unlinks its class loader from
    // the parent's.
    @XmlElement(name = "parentcar")
    private ParentCar parentcar;
    @XmlAttribute
    protected String version;

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(String productGroup) {
        this.productGroup = productGroup;
    }

    /**
     * Gets the value of the licensing property.
     * 
     * @return possible object is {@link Licensing }
     * 
     */
    public Licensing getLicensing() {
        return licensing;
    }

    /**
     * Sets the value of the licensing property.
     * 
     * @param value
     *            allowed object is {@link Licensing }
     * 
     */
    public void setLicensing(Licensing value) {
        this.licensing = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setVersion(String value) {
        this.version = value;
    }

    public ParentCar getParentcar() {
        return parentcar;
    }

    public void setParentcar(ParentCar parentcar) {
        this.parentcar = parentcar;
    }

    @Override
    public String toString() {
        // parentcar is not included in this string.
        return "CarMetadata [name=" + name + ", productGroup=" + productGroup + ", licensing=" + licensing + ", version=" + version + "]";
    }
}
