package torrelix.likeoldsax;

/**
 * Constants shared by the torrelix.likeoldsax classes; none are needed yet.
 */
public interface LikeOldSAXConstants {
}
