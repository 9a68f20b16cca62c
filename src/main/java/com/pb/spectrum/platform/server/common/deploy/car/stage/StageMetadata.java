package com.pb.spectrum.platform.server.common.deploy.car.stage;

/**
 * The metadata of a stage deployed in a CAR.
 */
public class StageMetadata {
}
