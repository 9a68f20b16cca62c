package com.pb.spectrum.platform.server.common.deploy.car.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The licensing element of car.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "licensingType")
public class Licensing {
}
