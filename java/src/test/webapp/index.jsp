<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://dranevex.com/instrumentation/tags" prefix="ri" %>
<ri:companyId value="0f2a7c38-5d41-4e6b-9a10-3c7e8d2b4f61"/>
<ri:companyName value="Example Company"/>
<ri:applicationId value="8b1d6e02-94c3-4a7f-b5e8-21d0c9f3a744"/>
<ri:applicationName value="Example web application"/>
<ri:serviceEndpoint value="${initParam.endpoint}"/>
<ri:useSSL value="false"/>
<ri:startApplication>
  <ri:property name="visitor" value="${param.visitor}"/>
</ri:startApplication>
<ri:featureStart name="render">
  <ri:property name="page" value="index"/>
</ri:featureStart>
<ri:featureStop name="render"/>
<ri:systemProfile/>
<html>
<body>
<p>Session running: <%= com.dranevex.instrumentation.RuntimeIntelligence.isApplicationStarted() %></p>
<p>Reported to ${initParam.endpoint} for visitor ${param.visitor}.</p>
</body>
</html>
<ri:stopApplication/>
