package com.g1.dcg.stage.type;

/**
 * How a stage converts between types.
 */
public class ConversionConfiguration {
}
