package com.pb.spectrum.platform.server.common.deploy.car.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The parentcar element of car.xml: names the CAR whose class loader a child CAR builds on.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parentcarType")
public class ParentCar {

    /**
     * Required by the schema, but unmarshalling does not enforce it, so name can still be null.
     */
    @XmlElement(required = true)
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
