// Stand-in for the app's backend (not available): the web pages and pictures the app links to. Plain HTML pages
// built from the stored records: a car series (/chooseCar/cardetail/{infoid}, opened by 看车), a goods' parameters
// (its link /goods/{id}.html) and a shared moment (/post/share/{id}). Any other /{folder}/{name}.png|.jpg|.jpeg
// (the seed's pictures and avatars) is answered with a one-colour PNG, its colour taken from the path.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Backend.ApiError;
import backend.Backend.Reply;
import backend.Backend.Request;

final class PageRoutes {

    private PageRoutes() {
    }

    static void register() {
        Backend.route("GET", "/chooseCar/cardetail/{infoid}", q -> {
            JSONObject s = Backend.store().first("carSeries", "infoid", q.str("infoid"));
            if (s == null) {
                return html(404, "车型不存在", "");
            }
            return html(200, esc(s.getString("name")), img(s.getString("icon_url")) + "<p>" + esc(s.getString("title"))
                    + "</p><p>指导价：" + esc(s.getString("price")) + "</p>");
        });
        Backend.route("GET", "/goods/{page}", q -> q.str("page").endsWith(".html") ? goods(q) : picture(q.path));
        Backend.route("GET", "/post/share/{id}", q -> {
            JSONObject p = Backend.store().get("posts", q.lng("id", 0));
            if (p == null || p.getBooleanValue("deleted")) {
                return html(404, "动态不存在", "");
            }
            JSONObject v = PostRoutes.view(p, null, false);
            StringBuilder pics = new StringBuilder();
            for (Object url : v.getJSONArray("pics")) {
                pics.append(img(String.valueOf(url)));
            }
            return html(200, esc(v.getString("posterName")) + " 的动态", img(v.getString("posterAvatar"))
                    + "<p>" + esc(v.getString("content")) + "</p><div>" + pics + "</div>");
        });
        Backend.route("GET", "/{folder}/{name}", q -> picture(q.path));
    }

    /** The page of the goods whose link this is: name, prices and parameters. */
    private static Reply goods(Request q) {
        List<JSONObject> found = Backend.store().find("goods", g -> String.valueOf(g.getString("link")).endsWith(q.path));
        if (found.isEmpty()) {
            return html(404, "商品不存在", "");
        }
        JSONObject g = found.get(0);
        StringBuilder params = new StringBuilder();
        JSONArray list = g.getJSONArray("paramList");
        for (int i = 0; list != null && i < list.size(); i++) {
            params.append("<li>").append(esc(list.getJSONObject(i).getString("name"))).append("</li>");
        }
        return html(200, esc(g.getString("topic")), "<p>现价 ¥" + g.getDoubleValue("presentPrice") + "，原价 ¥"
                + g.getDoubleValue("originalPrice") + "，金币 " + g.getLongValue("goldPrice") + "，运费 ¥"
                + g.getDoubleValue("courierFees") + "</p><p>库存 " + g.getLongValue("skuCount") + "</p><p>规格</p><ul>"
                + params + "</ul>");
    }

    /** A 160x120 PNG of one colour, the same for the same path. */
    private static Reply picture(String path) {
        if (!path.matches(".*\\.(png|jpe?g)")) {
            throw new ApiError(404, 404, "no such resource");
        }
        int rgb = Color.HSBtoRGB(((path.hashCode() * 0x9E3779B9) >>> 24) / 256f, 0.45f, 0.85f);
        Reply r = new Reply(200, null);
        r.bytes = png(160, 120, rgb);
        r.headers.put("Content-Type", "image/png");
        return r;
    }

    /** A PNG of that size and one colour. */
    static byte[] png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String img(String url) {
        return url == null ? "" : "<img src=\"" + esc(url) + "\" width=\"100\"/>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** title and body are HTML already. */
    private static Reply html(int status, String title, String body) {
        Reply r = new Reply(status, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3>" + body + "</body></html>");
        r.headers.put("Content-Type", "text/html;charset=UTF-8");
        return r;
    }
}
