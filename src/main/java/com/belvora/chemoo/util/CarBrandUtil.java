package com.belvora.chemoo.util;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.ui.SplashActivity;
import com.belvora.chemoo.vo.CarBrandVO;
import com.belvora.chemoo.vo.CarType;

import java.util.List;

/**
 * 车型品牌查询: looks ids up in the brand list loaded at splash, or in the bundled
 * car_brand.json when that list is empty (as ChooseDataActivity does).
 */
public class CarBrandUtil {

    public static CarBrandVO getCarBrandById(long carBrandId) {
        List<CarBrandVO> brands = SplashActivity.cars;
        // When the list is empty, the asset is read and parsed on every call, and the result is
        // not stored.
        if (brands == null || brands.isEmpty()) {
            String json = FileUtil.readAssets(CheMaHeApp.getContext(), "car_brand.json");
            brands = json == null ? null : JSON.parseArray(json, CarBrandVO.class);
        }
        if (brands != null) {
            for (CarBrandVO brand : brands) {
                if (brand.getId() == carBrandId) {
                    return brand;
                }
            }
        }
        // Null when no list could be loaded or no brand has this id.
        return null;
    }

    /**
     * Null when the brand is null or has no model with this id.
     */
    public static CarType getCarModelById(long carModelId, CarBrandVO brand) {
        // A brand with a null model list is treated like one with no match.
        if (brand == null || brand.getModels() == null) {
            return null;
        }
        for (CarType model : brand.getModels()) {
            if (model.getId() == carModelId) {
                return model;
            }
        }
        return null;
    }
}
