package TelnoLin;

/**
 * AWS regions: a region code ("us-east-1") or the name of its place ("Ohio", "N. Virginia"),
 * compared without case, spaces and punctuation.
 */
final class RegionUtils {

    private static final String[][] REGIONS = { { "us-east-1", "NORTHERNVIRGINIA", "NVIRGINIA" }, { "us-east-2", "OHIO" },
            { "us-west-1", "NORTHERNCALIFORNIA", "NCALIFORNIA" }, { "us-west-2", "OREGON" }, { "ca-central-1", "CANADA", "CENTRAL" },
            { "ca-west-1", "CALGARY" }, { "sa-east-1", "SAOPAULO" }, { "eu-west-1", "IRELAND" }, { "eu-west-2", "LONDON" },
            { "eu-west-3", "PARIS" }, { "eu-central-1", "FRANKFURT" }, { "eu-central-2", "ZURICH" }, { "eu-north-1", "STOCKHOLM" },
            { "eu-south-1", "MILAN" }, { "eu-south-2", "SPAIN" }, { "ap-northeast-1", "TOKYO" }, { "ap-northeast-2", "SEOUL" },
            { "ap-northeast-3", "OSAKA" }, { "ap-southeast-1", "SINGAPORE" }, { "ap-southeast-2", "SYDNEY" },
            { "ap-southeast-3", "JAKARTA" }, { "ap-southeast-4", "MELBOURNE" }, { "ap-south-1", "MUMBAI" }, { "ap-south-2", "HYDERABAD" },
            { "ap-east-1", "HONGKONG" }, { "me-south-1", "BAHRAIN" }, { "me-central-1", "UAE" }, { "il-central-1", "TELAVIV" },
            { "af-south-1", "CAPETOWN" }, { "cn-north-1", "BEIJING" }, { "cn-northwest-1", "NINGXIA" },
            { "us-gov-west-1", "GOVCLOUDWEST", "GOVCLOUDUSWEST" }, { "us-gov-east-1", "GOVCLOUDEAST", "GOVCLOUDUSEAST" } };

    private RegionUtils() {
    }

    private static String key(String s) {
        return s.toUpperCase().replaceAll("[^A-Z0-9]", "");
    }

    /**
     * The code of a region given by its code or place; "" when it is none of the known regions.
     */
    static String findRegionCode(String region) {
        if (StringUtils.isEmpty(region))
            return "";
        String k = key(region);
        for (String[] r : REGIONS)
            for (String name : r)
                if (key(name).equals(k))
                    return r[0];
        return "";
    }

    /**
     * A known region's code; any other value as it is, which lets a region code newer than this
     * list pass.
     */
    static String toRegionCode(String region) {
        String code = findRegionCode(region);
        return code.isEmpty() ? region : code;
    }

    /**
     * What an unknown region falls back to: the value when it has the form of a code, else us-east-1.
     */
    static String defaultRegion(String region) {
        return region != null && region.trim().toLowerCase().matches("[a-z]{2}(-[a-z]+)+-[0-9]+") ? region.trim().toLowerCase() : "us-east-1";
    }

    /**
     * The domain of a region's service hosts: [region].amazonaws.com, .com.cn in China.
     */
    static String stsSuffix(String region) {
        return region + (region.startsWith("cn-") ? ".amazonaws.com.cn" : ".amazonaws.com");
    }
}
