package cn.evledex.library.types;

/**
 * Marker type of everything a parser returns (responses, models, groups).
 */
public interface DroidType {
}
