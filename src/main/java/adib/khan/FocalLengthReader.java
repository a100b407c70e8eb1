package adib.khan;

/**
 * Made in ShootingActivity.onCreate; the focal length itself comes from
 * calculateDefaultFocalLength, so nothing reads from it.
 */
class FocalLengthReader {
}
