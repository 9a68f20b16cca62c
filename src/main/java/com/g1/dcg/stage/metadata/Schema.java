package com.g1.dcg.stage.metadata;

/**
 * The schema of a stage's data.
 */
public class Schema {
}
