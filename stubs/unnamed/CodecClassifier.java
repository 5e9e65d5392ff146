// Stand-in for the media library's codec ranking.
package unnamed;

public interface CodecClassifier {
    int rankCodec(Object codecInfo);
}
