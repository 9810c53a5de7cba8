/*
 * Resolves a business-date input to a date string: CURRENT_DATE gives today as MM/dd/yyyy,
 * NEXT_BUSINESS_DATE asks the injected staging DAO, any other non-blank text passes through
 * unchanged, and null or blank input falls back to today.
 */
package com.ralsaria.majesco.batch.util

import com.ralsaria.majesco.batch.dao.StgBaseDao

import javax.inject.Inject

import org.apache.commons.lang3.StringUtils
import org.joda.time.LocalDate
import org.springframework.context.annotation.Configuration

@Configuration
public class DateUtil {

    @Inject
    StgBaseDao stgBaseDao

    String getBusinessBeginningOfDay(String dateString) {
        switch (dateString) {
            case 'CURRENT_DATE':
                return LocalDate.now().toString('MM/dd/yyyy')
            case 'NEXT_BUSINESS_DATE':
                return stgBaseDao.getNextBusinessDate()
        }
        if(StringUtils.isNotBlank(dateString)){
            return dateString
        }
        return LocalDate.now().toString('MM/dd/yyyy')
    }
}
