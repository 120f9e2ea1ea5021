package com.zalviren.cover.plugin.model;

import com.zalviren.cover.buildsystem.model.DefaultEventMessage;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A message that the build prints as a {@code [DIFFBLUE]} line; its JSON names its kind.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(@JsonSubTypes.Type(value = DefaultEventMessage.class, name = "event"))
public interface PluginMessage {
}
